/*
 * Four coach skill levels, declared from empty through weak and medium to good.
 */
package com.pridevan.lpmandroid.engine;

public enum CoachInternalSkill
{
	CoachInternalEmpty,
	CoachInternalWeak,
	CoachInternalMedium,
	CoachInternalGood
}
