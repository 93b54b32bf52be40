// Stand-in for the Truecaller SDK's TrueProfile: a shared profile with its signed payload.
package com.truecaller.android.sdk;

public class TrueProfile {

    public String firstName;
    public String lastName;
    public String companyName;
    public String phoneNumber;
    public String payload;
    public String signature;
    public String signatureAlgorithm;
}
