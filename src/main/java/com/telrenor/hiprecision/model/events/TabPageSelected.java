/*
 * Carries one Constants.MenuType; the field is declared after the constructor that assigns it.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.Constants;

public class TabPageSelected {
    public TabPageSelected(Constants.MenuType menuType) {
        this.menuType = menuType;
    }

    public Constants.MenuType menuType;
}
