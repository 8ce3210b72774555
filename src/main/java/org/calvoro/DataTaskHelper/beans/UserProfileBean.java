/*
 * Serializable profile in which five string fields start empty rather than null, while phone and
 * cityEn start null.
 */
package org.calvoro.DataTaskHelper.beans;

import java.io.Serializable;
import java.util.Objects;

public class UserProfileBean implements Serializable {
    public String nickname = "";
    public String city = "";
    public String code = "";
    public String birthday = "";
    public String avatar = "";
    public String phone;
    public String cityEn;

    /**
     * Compares all seven fields with null-safe Objects.equals. A null argument or an argument of
     * another type returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserProfileBean)) {
            return false;
        }
        UserProfileBean o = (UserProfileBean) obj;
        return Objects.equals(nickname, o.nickname) && Objects.equals(city, o.city) && Objects.equals(code, o.code)
                && Objects.equals(birthday, o.birthday) && Objects.equals(avatar, o.avatar)
                && Objects.equals(phone, o.phone) && Objects.equals(cityEn, o.cityEn);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal profiles give equal hashes and
     * work as map keys.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nickname, city, code, birthday, avatar, phone, cityEn);
    }
}
