package app.player;

/**
 * An entry is identified by seasonId with a non-zero epId, or else by a positive avid with a
 * non-zero page. The season pair is checked first.
 */
public class ResolveRequest2 {
    public long avid;
    public int page;
    public long epId;
    public String type;
    public String seasonId;
    public String dirName;

    public ResolveRequest2(long avid, int page, long epId, String seasonId, String type, String dirName) {
        this.avid = avid;
        this.page = page;
        this.epId = epId;
        this.type = type;
        this.seasonId = seasonId;
        this.dirName = dirName;
    }
}
