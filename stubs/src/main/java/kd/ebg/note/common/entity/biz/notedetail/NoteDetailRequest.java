// Stand-in for the host platform: a note query as the host receives it.
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailRequest {
    private final Body body = new Body();

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String isNewECDS;

        public String getIsNewECDS() {
            return isNewECDS;
        }

        public void setIsNewECDS(String isNewECDS) {
            this.isNewECDS = isNewECDS;
        }
    }
}
