package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * The user's nearest upcoming paid ticket, a ticket record like those of UserTicket; content is
 * null when there is none.
 */
public class NearlyTicket extends BaseRet implements Serializable {
    private UserTicket.ContentBean.RecordsBean content;

    public UserTicket.ContentBean.RecordsBean getContent() {
        return content;
    }

    public void setContent(UserTicket.ContentBean.RecordsBean content) {
        this.content = content;
    }
}
