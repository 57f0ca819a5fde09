/*
 * Holds a main method that takes no action, so running the program exits at once.
 */
package com.th;

public class Main {

    public static void main(String[] args) throws Exception {
    }

}
