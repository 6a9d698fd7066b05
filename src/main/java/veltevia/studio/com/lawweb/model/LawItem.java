/*
 * Plain bean for one item of a law, holding the item title, its content text and the title of the
 * law it belongs to; unset fields stay null.
 */
package veltevia.studio.com.lawweb.model;

public class LawItem {
    private String title;
    private String content;
    private String lawtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLawtitle() {
        return lawtitle;
    }

    public void setLawtitle(String lawtitle) {
        this.lawtitle = lawtitle;
    }
}
