package com.pridevan.lpmandroid.engine;

// ==== imports part 1 ====
// ==== imports part 2 ====

public class GameEngine {

    // ==== part 1: sections A-E, L, P ====

    // ==== end part 1 ====

    // ==== part 2: sections F-K, M-O ====

    // ==== end part 2 ====
}
