/*
 * Builds a PayCoinParams in one call from type, sid, selectLike and upId, with no checks on the
 * values.
 */
package app.player;

public class PayCoinParamsFactory {
    public static PayCoinParams create(int type, long sid, boolean selectLike, long upId) {
        PayCoinParams params = new PayCoinParams();
        params.setType(type);
        params.setSid(sid);
        params.setSelectLike(selectLike);
        params.setUpId(upId);

        return params;
    }
}
