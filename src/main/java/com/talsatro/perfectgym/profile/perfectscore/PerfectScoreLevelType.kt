package com.talsatro.perfectgym.profile.perfectscore

/** Levels of the perfect score (no screen here shows them). */
enum class PerfectScoreLevelType { BRONZE, SILVER, GOLD, PLATINUM }
