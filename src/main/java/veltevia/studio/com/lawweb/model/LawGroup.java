/*
 * Pairs a group title with its list of Law entries; the setter stores the given list reference
 * itself, and the getter returns that same list.
 */
package veltevia.studio.com.lawweb.model;

import java.util.List;

public class LawGroup {
    private String groupTitle;
    private List<Law> lawList;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public List<Law> getLawList() {
        return lawList;
    }

    public void setLawList(List<Law> lawList) {
        this.lawList = lawList;
    }
}
