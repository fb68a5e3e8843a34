/*
 * Shows a member card screen that emits a close event when its close button is clicked (clicks are
 * throttled) and draws a State on each render call. render fills the name, business number and
 * home club fields, loads the member photo and company logo, then hands the business number to the
 * QR code step and the contract fields to the contract step. Only the QR step keeps state between
 * calls: the bitmap field holds the last generated code, so each render first recycles the
 * previous one before it may make a new one.
 */
package com.talsatro.perfectgym.profile.membercard

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.MemberCardScreenBinding
import com.talsatro.perfectgym.profile.membercard.MemberCard.Event
import com.talsatro.perfectgym.profile.membercard.MemberCard.State
import com.talsatro.perfectgym.util.clearImage
import com.talsatro.perfectgym.util.getDisplayLocalizedDate
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.render
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toLocalDate
import com.talsatro.perfectgym.util.toPx
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import net.glxn.qrgen.android.QRCode

class MemberCardScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), PGView<State, Event> {

    override val events: Relay<Event> = PublishRelay.create()

    private val binding: MemberCardScreenBinding

    init {
        // The layout must be inflated into this view before bind, because the binding looks up the
        // child views it has just inflated.
        inflate(R.layout.member_card_screen, attachToRoot = true)
        orientation = VERTICAL
        setBackgroundResource(R.drawable.blue_gradient_background_vertical)
        binding = MemberCardScreenBinding.bind(this)
        // Each close click is mapped to Event.Close and pushed into events, so listeners get it
        // through that relay.
        binding.closeButton.throttledClicks().map { Event.Close }.subscribeForever(events)
    }

    override fun render(state: State?) {
        with(binding) {
            memberFirstName render state?.firstName
            memberLastName render state?.lastName
            memberPhotoView.loadImage(imageUrl = state?.photoUrl, placeholderId = R.drawable.ic_classes_participant_placeholder, maxSizePx = 80.toPx(context))
            businessNumber render state?.businessNumber
            homeClub.text = state?.homeClubName
            companyPhotoView.loadImage(imageUrl = state?.companyLogoUrl, placeholderId = R.drawable.ic_classes_participant_placeholder, maxSizePx = 40.toPx(context))
        }
        renderQrCode(state?.businessNumber)
        renderContractInfo(state?.contractName, state?.contractExpirationDate)
    }

    private fun renderContractInfo(contractName: String?, contractExpirationDate: String?) {
        with(binding) {
            // A null contract name falls back to the translated no-active-contract text, so this
            // field never shows empty for a missing contract.
            membership.text = contractName ?: DI.translate(R.string.android_profile_membership_no_active_contract)
            expiration render contractExpirationDate?.toLocalDate()?.getDisplayLocalizedDate()
            // The expiration label is GONE whenever no date string is given, so no label shows
            // without a date.
            expirationTxt.visibility = if (contractExpirationDate != null) View.VISIBLE else View.GONE
        }
    }

    private fun renderQrCode(businessNumber: String?) {
        // Frees the bitmap from the previous render before a new one may replace it, so repeated
        // renders keep at most one QR bitmap.
        qrCodeBitmap?.recycle()
        val isBusinessNumberAvailable = !businessNumber.isNullOrBlank()
        binding.qrCode.clearImage()
        // INVISIBLE rather than GONE keeps the QR area's space, so the layout does not shift when
        // a number is null or blank.
        binding.qrCodeLayout.visibility = (if (isBusinessNumberAvailable) View.VISIBLE else View.INVISIBLE)
        // The explicit null check gives the compiler a smart cast to String, which the stored
        // blank test alone does not give.
        if (businessNumber != null && isBusinessNumberAvailable) {
            qrCodeBitmap = getQrCodeBitmap(businessNumber)
            binding.qrCode.setImageBitmap(qrCodeBitmap)
        }
    }

    private var qrCodeBitmap: Bitmap? = null

    /**
     * Makes a square bitmap whose side is the qr_code_size dimension cut to whole pixels (180.7
     * becomes 180), using ZXing's highest error correction level, H.
     */
    private fun getQrCodeBitmap(code: String): Bitmap =
            resources.getDimension(R.dimen.qr_code_size).toInt().let { size ->
                QRCode.from(code)
                        .withSize(size, size)
                        .withErrorCorrection(ErrorCorrectionLevel.H)
                        .bitmap()
            }
}
