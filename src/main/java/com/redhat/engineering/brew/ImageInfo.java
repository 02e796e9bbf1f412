/*
 * Plain mutable holder for one image's id, architecture, media type and file name; every field
 * starts null and the setters take any value without checks.
 */
package com.redhat.engineering.brew;

/**
 * A Brew image, as getImageInfo answers it.
 */
public class ImageInfo {

    private Integer id;
    private String arch;
    private String mediaType;
    private String fileName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The file name is the value the example prints to identify the built image.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
