package com.bilibili.bangumi.data.page.entrance

/** A home page: the user's follows (signed in) and the recommendations. */
class HomePage(var minePage: HomeMinePage? = null, var recommendPage: HomeRecommendPage? = null)
