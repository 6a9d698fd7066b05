/*
 * Plain bean describing a ruling case by id, title, subtitle, type and version, all held as
 * strings; unset fields stay null.
 */
package veltevia.studio.com.lawweb.model;

public class RulingCase {
    private String caseid;
    private String title;
    private String subTitle;
    private String type;
    private String version;

    public String getCaseid() {
        return caseid;
    }

    public void setCaseid(String caseid) {
        this.caseid = caseid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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
}
