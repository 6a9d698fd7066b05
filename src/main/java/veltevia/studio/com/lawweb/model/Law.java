/*
 * Plain bean describing a law entry by id, title, type, version and publication time, all held as
 * strings; unset fields stay null.
 */
package veltevia.studio.com.lawweb.model;

public class Law {
    private String lawid;
    private String title;
    private String type;
    private String version;
    /**
     * Kept as raw text; no date format is parsed or checked here.
     */
    private String pubtime;

    public String getLawid() {
        return lawid;
    }

    public void setLawid(String lawid) {
        this.lawid = lawid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }
}
