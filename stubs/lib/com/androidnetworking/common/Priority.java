// Stand-in for Fast Android Networking's Priority, written from the app's calls (MEDIUM, HIGH).
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
