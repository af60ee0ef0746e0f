// Stand-in for autoimageslider's IndicatorAnimationType: how the page indicator moves.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
