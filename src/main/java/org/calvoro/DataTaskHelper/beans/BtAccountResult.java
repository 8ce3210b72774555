/*
 * Result wrapper whose list holds BTRecordBean flow entries.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class BtAccountResult extends BaseResultBean {
    public List<BTRecordBean> list;
}
