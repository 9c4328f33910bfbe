package com.dorrotor.util.testtools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class TestCaseTest {

    /** A system test with one passing and one failing step. */
    public static class TwoSteps extends TestCase {
        public void init() {}
        public void run() {
            stepStart("first");
            stepEnd(true);
            stepStart("second");
            stepEnd(false);
        }
        public void destroy() {}
        public String getTestCaseName() { return "TwoSteps"; }
        /**
         * main lets the test run this class in its own JVM, whose exit code carries the result of
         * execute.
         */
        public static void main(String[] args) { new TwoSteps().execute(); }
    }

    @Test
    public void executeReportsEachStepAndExitsWithTheResult() throws Exception {
        // Child JVM on the same class path; stderr is merged so the assertions see all output, and
        // exit code 1 marks the failed step.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), TwoSteps.class.getName())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 1, p.waitFor());
        assertTrue(out, out.contains("Step 0 passed"));
        assertTrue(out, out.contains("Step 1 failed"));
        assertTrue(out, out.contains("*** TwoSteps failed"));
    }
}
