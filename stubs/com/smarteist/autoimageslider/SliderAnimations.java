// Stand-in for the image slider's page transition kinds; the slider here does not animate.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    DEPTHTRANSFORMATION
}
