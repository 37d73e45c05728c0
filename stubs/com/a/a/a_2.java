package com.a.a;

/** Stand-in for the analytics SDK's start; it sends nothing. */
public class a_2 {
    public static void a(String apiKey) {}
}
