// Stand-in for Smile Identity smileidui's CaptureType: what the SDK's capture screen takes.
package com.smileid.smileidui;

public enum CaptureType {
    SELFIE
}
