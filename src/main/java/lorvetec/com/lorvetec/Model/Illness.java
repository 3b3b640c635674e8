/*
 * Plain holder for an illness record, with public fields and matching getters and setters, so
 * either route reads and writes the same values.
 */
package lorvetec.com.lorvetec.Model;

public class Illness {
    public int id;
    public String illnessDescription, illnessName;
    /**
     * No constructor sets cloudId; it stays 0 until setCloudId is called.
     */
    public int cloudId;

    public Illness(int id, String illnessDescription, String illnessName) {
        this.id = id;
        this.illnessDescription = illnessDescription;
        this.illnessName = illnessName;
    }

    /**
     * Leaves illnessDescription null.
     */
    public Illness(int id, String illnessName) {
        this.id = id;
        this.illnessName = illnessName;
    }

    /**
     * Every field keeps its Java default: 0 for the ints, null for the strings.
     */
    public Illness() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIllnessDescription() {
        return illnessDescription;
    }

    public void setIllnessDescription(String illnessDescription) {
        this.illnessDescription = illnessDescription;
    }

    public String getIllnessName() {
        return illnessName;
    }

    public void setIllnessName(String illnessName) {
        this.illnessName = illnessName;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }
}
