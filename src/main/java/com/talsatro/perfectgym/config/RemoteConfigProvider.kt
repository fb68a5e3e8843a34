/*
 * Exposes the rate-app prompt type as a stream of values.
 */
package com.talsatro.perfectgym.config

import io.reactivex.Observable

interface RemoteConfigProvider {
    val appPromptTypeS: Observable<RateAppPromptType>
}
