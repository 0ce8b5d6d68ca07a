/*
 * Kinds of match events; MatchInProgress keeps them as values in the timed event map that
 * GameEngine draws for each match.
 */
package com.pridevan.lpmandroid.engine;

public enum MatchEventKinds
{
    RW_ZoltaKartka,
    RW_CzerwonaKartka,
    RW_Kontuzja,
    RW_StrzelonoBramke,
    RW_NieStrzelonoBramki,
    RW_MeczNiewazny,
    RW_StrzelonoBramkeKarny,
    RW_NieStrzelonoBramkiKarny,
    ME_ScoredHost,
    ME_ScoredVisitor,
    RE_ScoreAssist
}
