package com.microsoft.windowsazure.mobileservices;

/**
 * Stands in for an internal, name-shrunk class of the Azure Mobile Services SDK (not served
 * here), only so that table/a/a_2.java, which takes it in its constructor, compiles. Unused.
 */
public class b_2 {
}
