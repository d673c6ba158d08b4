/*
 * Deletes matching root entries. It lists the paths, keeps those whose whole path matches the
 * regex, orders them, trims the list to the computed limit and deletes each in turn.
 */
package pl.zalnolor.dropbox;

import com.dropbox.core.DbxException;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class DeleteAction implements Action {

    private final Dropbox dropbox;

    public DeleteAction(Dropbox dropbox) {
        this.dropbox = dropbox;
    }

    @Override
    public void execute(FileDesc fileDesc) {
        List<String> files = listFiles();
        List<String> matchingFiles = files.stream()
                .filter(f -> f.matches(fileDesc.getRegex()))
                .collect(Collectors.toList());
        // A null limit keeps everything. For example, three matches with limit -1 give 2, so only
        // the first two in sort order are deleted.
        int limit = LimitCalculator.absoluteLimit(fileDesc.getLimit(), matchingFiles.size());
        List<String> filesToDelete = matchingFiles.stream()
                .sorted(Sort.ASC.equals(fileDesc.getSort()) ? Comparator.naturalOrder() : Comparator.reverseOrder())
                .limit(limit)
                .collect(Collectors.toList());
        for (String file : filesToDelete) {
            tryToDelete(file);
        }
    }

    private List<String> listFiles() {
        try {
            return dropbox.files();
        } catch (DbxException e) {
            // A listing failure aborts the run, while a failed single delete below is only printed
            // and the loop goes on.
            throw new RuntimeException(e);
        }
    }

    private void tryToDelete(String file) {
        try {
            dropbox.delete(file);
        } catch (DbxException e) {
            e.printStackTrace();
        }
    }
}
