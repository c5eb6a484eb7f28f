/*
 * One export task: the type of the files it writes.
 */
package kd.fi.fea.opservice.export.task;

public class SingleTaskContext {

    public enum FileType {
        XML, CSV;

        public String getName() {
            return name().toLowerCase();
        }
    }

    private final FileType fileType;

    public SingleTaskContext(FileType fileType) {
        this.fileType = fileType;
    }

    public FileType getFileType() {
        return fileType;
    }
}
