/*
 * Downloads matching root entries into the working directory, using the same filter, sort and
 * limit steps as deletion.
 */
package pl.zalnolor.dropbox;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class DownloadAction implements Action {

    private final Dropbox dropbox;

    public DownloadAction(Dropbox dropbox) {
        this.dropbox = dropbox;
    }

    @Override
    public void execute(FileDesc fileDesc) {
        List<String> files = listFiles();
        // String.matches needs the regex to cover the whole lower-cased path including its leading
        // slash, so ".*\.zip" matches "/a.zip".
        List<String> matchingFiles = files.stream()
                .filter(f -> f.matches(fileDesc.getRegex()))
                .collect(Collectors.toList());
        // Limit 5 with two matches keeps both, since Stream.limit stops at the end of the stream.
        int limit = LimitCalculator.absoluteLimit(fileDesc.getLimit(), matchingFiles.size());
        List<String> filesToDownload = matchingFiles.stream()
                .sorted(Sort.ASC.equals(fileDesc.getSort()) ? Comparator.naturalOrder() : Comparator.reverseOrder())
                .limit(limit)
                .collect(Collectors.toList());
        for (String file : filesToDownload) {
            downloadFile(file);
        }
    }

    private List<String> listFiles() {
        try {
            return dropbox.files();
        } catch (DbxException e) {
            throw new RuntimeException(e);
        }
    }

    private void downloadFile(String file) {
        try {
            dropbox.download(file);
        } catch (DbxException | IOException e) {
            e.printStackTrace();
        }
    }
}
