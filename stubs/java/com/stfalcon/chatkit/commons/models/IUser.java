// Stand-in for ChatKit's IUser (com.stfalcon:chatkit), which no registry serves: the members the app calls.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
