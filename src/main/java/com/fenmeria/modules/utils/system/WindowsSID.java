/*
 * Maps readable names of well-known Windows security principals to their security identifier
 * strings, which getSID returns unchanged.
 */
package com.fenmeria.modules.utils.system;

public enum WindowsSID {

    Everyone("S-1-1-0"),
    Nobody("S-1-0-0"),
    Anonymous("S-1-5-7"),
    Guests("S-1-5-32-546"),
    Users("S-1-5-32-545"),
    AuthenticatedUsers("S-1-5-11"),
    PowerUsers("S-1-5-32-547"),
    Administrators("S-1-5-32-544"),
    Local("S-1-2-0"),
    LocalSystem("S-1-5-18"),
    Service("S-1-5-6");
    private final String sid;

    WindowsSID(String sid) {
        this.sid = sid;
    }

    public final String getSID() {
        return sid;
    }
}
