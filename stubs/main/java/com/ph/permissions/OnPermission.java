// Stand-in for the HPermissions library's callback (library not served by any registry).
package com.ph.permissions;

import java.util.List;

public interface OnPermission {
    /** all: every asked permission is granted. */
    void hasPermission(List<String> granted, boolean all);

    /** never: a denied permission may not be asked for again. */
    void noPermission(List<String> denied, boolean never);
}
