package com.elbeza.loginsupport;

public final class R {
    private R() {

    }
}
