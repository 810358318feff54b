/*
 * One country entry from the country list JSON. The annotations map JSON keys to fields, and @Keep
 * keeps the class through shrinking so that mapping still applies.
 */
package tv.danmaku.bili.ui.account;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class CountryCode implements Serializable {
    @JSONField(name = "country_id")
    public String countryId;
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "cname")
    public String name;

    @Override
    public String toString() {
        return "CountryCode{id='" + this.id + "'" + ", name='" + this.name + "'" + ", countryId='" + this.countryId + "'" + '}';
    }
}
