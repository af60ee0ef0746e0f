// Stand-in for autoimageslider's SliderAnimations: how one page gives way to the next.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
