/*
 * Hosts the profile editor: it creates EditProfileScreen as the content view and binds it to the
 * model that DI provides, which holds EditProfile.State and receives EditProfile.Event values.
 */
package com.talsatro.perfectgym.profile.edit

import android.os.Bundle
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGModel
import com.talsatro.perfectgym.bind
import com.talsatro.perfectgym.util.PgAppCompatActivity

class EditProfileActivity : PgAppCompatActivity() {

    private val model: PGModel<EditProfile.State, EditProfile.Event> = DI.provideEditProfileModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = EditProfileScreen(this)
        setContentView(screen)
        bind(this, model, screen)
    }
}
