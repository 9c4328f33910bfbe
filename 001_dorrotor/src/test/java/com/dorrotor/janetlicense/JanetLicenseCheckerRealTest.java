package com.dorrotor.janetlicense;

import static org.junit.Assert.fail;

import org.junit.Test;

public class JanetLicenseCheckerRealTest {
    // This test class is outside the product's tools, and no licence is installed.
    @Test
    public void refusesCallerOutsideToolsWithoutLicence() {
        // Any RuntimeException counts as a refusal; a normal return from doCheck fails the test.
        try {
            new JanetLicenseCheckerReal().doCheck(new StringBuffer(), new StringBuffer());
            fail("the runtime licence check let a caller start with no licence");
        } catch (RuntimeException refused) {
        }
    }
}
