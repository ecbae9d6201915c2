package app.entity;

public class SpawnConfig {
    public int kind;
    public boolean flagA;
    public boolean flagB = false;
    public boolean flagC;
    public boolean flagD = false;

    public int level;
    /**
     * lastIndex, weight and nextIndex hold -1 until set after construction.
     */
    public int lastIndex = -1;
    public float weight = -1f;

    public int nextIndex = -1;

    public SpawnConfig(int kind, boolean flagA, boolean flagC, int level) {
        this.kind = kind;
        this.flagA = flagA;
        this.flagC = flagC;
        this.level = level;
    }
}
