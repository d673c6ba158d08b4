/*
 * Names the single operation a run performs on the selected files.
 */
package pl.zalnolor.dropbox;

public interface Action {
    void execute(FileDesc fileDesc);
}
