package ir.ralrania.app.model;

/**
 * A file found in the download folder (ShowDownloadedFileActivity); only its name is kept.
 */
public class DownloadedFile {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
