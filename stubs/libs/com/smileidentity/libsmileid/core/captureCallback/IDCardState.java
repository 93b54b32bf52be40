// Stand-in for Smile Identity libsmileid's IDCardState: whether the card capture sees a card.
package com.smileidentity.libsmileid.core.captureCallback;

public enum IDCardState {
    ID_CARD_NOT_DETECTED, ID_CARD_DETECTED
}
