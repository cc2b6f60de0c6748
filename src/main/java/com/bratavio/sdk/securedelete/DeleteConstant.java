package com.bratavio.sdk.securedelete;

/** Results of a delete task. */
final class DeleteConstant {
    static final int SUCCESS = 1;
    static final int FAILED = 2;

    private DeleteConstant() {
    }
}
