// Stand-in for ChatKit's IMessage (com.stfalcon:chatkit), which no registry serves: the members the app calls.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
