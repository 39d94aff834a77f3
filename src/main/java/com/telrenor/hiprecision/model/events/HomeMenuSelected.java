/*
 * Carries a single Constants.MenuType, set by the constructor and left public for receivers to
 * read.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.Constants;

public class HomeMenuSelected {
    public Constants.MenuType menuType;

    public HomeMenuSelected(Constants.MenuType menuType){
        this.menuType = menuType;
    }
}
