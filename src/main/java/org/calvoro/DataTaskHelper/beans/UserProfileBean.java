package org.calvoro.DataTaskHelper.beans;

import java.io.Serializable;

/**
 * Text fields default to empty strings; phone and cityEn stay null until set.
 */
public class UserProfileBean implements Serializable {
    public String nickname = "";
    public String city = "";
    public String code = "";
    public String birthday = "";
    public String avatar = "";
    public String phone;
    public String cityEn;

    @Override
    public boolean equals(Object obj) {
        return obj != null;
    }
}
