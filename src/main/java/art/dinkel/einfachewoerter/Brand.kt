/*
 * Sets up the app's dark Compose look: a fixed palette, a Material 3 color scheme and a typography
 * set, which SimpleWordsTheme hands to MaterialTheme, plus composables that draw branded surfaces
 * and labels. The colors are top-level vals that the composables read directly, so they apply with
 * or without the theme. The MaterialTheme.typography lookups in BrandLogo, SectionKicker and
 * InfoChip resolve to QuizTypography only when they are called inside SimpleWordsTheme.
 * QuizBackdrop paints a full-size gradient with translucent circles behind its content, and
 * BrandLogo draws a vector mark on a Canvas scaled by fractions of its size.
 */
package art.dinkel.einfachewoerter

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Public values, so changing one changes every composable that reads it directly, whether or not
 * it runs inside SimpleWordsTheme.
 */
val Night = Color(0xFF090B15)
val DeepTeal = Color(0xFF10172B)
val Panel = Color(0xFF161E34)
val PanelSoft = Color(0xFF222C47)
val Ivory = Color(0xFFF9F7F1)
val Mist = Color(0xFFC0C8DE)
val MintAccent = Color(0xFF9FF4D2)
val GoldAccent = Color(0xFFFFD37A)
val CoralAccent = Color(0xFFFFA59A)
// Text and accent names that the screens use, on the dark palette above.
val Ink = Ivory
val InkMuted = Mist
val GreenAccent = MintAccent
val ErrorRed = CoralAccent
/**
 * Private to this file; they feed QuizColors, the logo gradient and the card border.
 */
private val LavenderGlow = Color(0xFF9E9CFF)
private val CardOutline = Color(0xFF394563)

/**
 * darkColorScheme supplies library defaults for every role not named here, such as
 * primaryContainer or onError.
 */
private val QuizColors = darkColorScheme(
    primary = MintAccent,
    onPrimary = Night,
    secondary = GoldAccent,
    onSecondary = Night,
    tertiary = LavenderGlow,
    background = Night,
    onBackground = Ivory,
    surface = Panel,
    onSurface = Ivory,
    surfaceVariant = PanelSoft,
    onSurfaceVariant = Mist,
    error = CoralAccent,
    outline = CardOutline,
)

/**
 * Starts from the default Material 3 Typography and overrides only some styles; copy keeps each
 * base style's other attributes. The three largest styles switch to the platform serif family, the
 * rest only change line height, weight or spacing, and labelLarge and labelMedium, used below,
 * stay at their defaults.
 */
private val QuizTypography = Typography().let { base ->
    base.copy(
        displayLarge = base.displayLarge.copy(
            fontFamily = FontFamily.Serif,
            fontSize = 56.sp,
            lineHeight = 58.sp,
            fontWeight = FontWeight.Medium,
        ),
        headlineMedium = base.headlineMedium.copy(
            fontFamily = FontFamily.Serif,
            fontSize = 34.sp,
            lineHeight = 37.sp,
            fontWeight = FontWeight.Medium,
        ),
        titleLarge = base.titleLarge.copy(
            fontFamily = FontFamily.Serif,
            fontSize = 24.sp,
            lineHeight = 30.sp,
            fontWeight = FontWeight.Medium,
        ),
        titleMedium = base.titleMedium.copy(
            lineHeight = 27.sp,
            fontWeight = FontWeight.SemiBold,
        ),
        bodyLarge = base.bodyLarge.copy(lineHeight = 25.sp),
        bodyMedium = base.bodyMedium.copy(lineHeight = 22.sp),
        labelSmall = base.labelSmall.copy(
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.1.sp,
        ),
    )
}

/**
 * Shapes are not passed, so they stay MaterialTheme's defaults.
 */
@Composable
fun SimpleWordsTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = QuizColors,
        typography = QuizTypography,
        content = content,
    )
}

/**
 * Fills all space its parent allows and paints its decoration before the children, so the circles
 * sit behind the content.
 */
@Composable
fun QuizBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Modifier order matters: the caller's modifier comes first, then the gradient is laid down,
    // then drawBehind paints the circles over it and under content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF0B1020), Night, Color(0xFF111126)),
                ),
            )
            .drawBehind {
                // Radii scale with minDimension, so the circles stay proportional in either
                // orientation, while centers use width and height separately and shift with the
                // aspect ratio. On a 400 by 800 px box this circle has radius 224 px at (392, 48),
                // so much of it lies past the top-right edge.
                drawCircle(
                    color = Color(0x252D5BA8),
                    radius = size.minDimension * 0.56f,
                    center = Offset(size.width * 0.98f, size.height * 0.06f),
                )
                drawCircle(
                    color = Color(0x1FFFCD77),
                    radius = size.minDimension * 0.34f,
                    center = Offset(size.width * 0.02f, size.height * 0.82f),
                )
                drawCircle(
                    color = Color(0x249E9CFF),
                    radius = size.minDimension * 0.20f,
                    center = Offset(size.width * 0.84f, size.height * 0.58f),
                )
                // Five small dots at fractional positions; indices 0, 2 and 4 get GoldAccent at
                // 0.22 alpha, 1 and 3 get MintAccent at 0.18. Their 2.2 dp radius is converted to
                // pixels, so unlike the large circles they do not grow with the box.
                listOf(
                    0.12f to 0.18f,
                    0.88f to 0.25f,
                    0.74f to 0.78f,
                    0.20f to 0.62f,
                    0.55f to 0.10f,
                ).forEachIndexed { index, (x, y) ->
                    drawCircle(
                        color = if (index % 2 == 0) GoldAccent.copy(alpha = 0.22f) else MintAccent.copy(alpha = 0.18f),
                        radius = 2.2.dp.toPx(),
                        center = Offset(size.width * x, size.height * y),
                    )
                }
            },
    ) { content() }
}

/**
 * compact drops the text label and shrinks the mark from 52 dp to 36 dp.
 */
@Composable
fun BrandLogo(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Every coordinate below is a fraction of w or h, so the mark scales with the Canvas; the
        // Canvas is square, so w equals h.
        Canvas(modifier = Modifier.size(if (compact) 36.dp else 52.dp)) {
            val w = size.width
            val h = size.height
            // Corner radius is 30% of the width, about 15.6 dp at the full 52 dp size.
            drawRoundRect(
                brush = Brush.linearGradient(
                    listOf(LavenderGlow, Color(0xFF5E5BCE)),
                ),
                cornerRadius = CornerRadius(w * 0.30f, w * 0.30f),
            )
            // The frame is filled with Night first and then stroked; in the reverse order the fill
            // would cover the inner half of the stroke.
            val frame = Path().apply {
                moveTo(w * 0.23f, h * 0.29f)
                lineTo(w * 0.50f, h * 0.18f)
                lineTo(w * 0.77f, h * 0.29f)
                lineTo(w * 0.77f, h * 0.73f)
                lineTo(w * 0.50f, h * 0.84f)
                lineTo(w * 0.23f, h * 0.73f)
                close()
            }
            drawPath(frame, color = Night)
            drawPath(
                frame,
                color = MintAccent.copy(alpha = 0.46f),
                style = Stroke(width = w * 0.026f),
            )
            // Pages and spine turn together by 9 degrees counterclockwise about the canvas center;
            // the frame and the two dots are drawn outside this block and stay upright.
            rotate(degrees = -9f, pivot = center) {
                // The two pages mirror each other about x = 0.5 and leave a gap from 0.47 to 0.53
                // of the width, into which the 0.03-wide gold spine is drawn.
                val leftPage = Path().apply {
                    moveTo(w * 0.29f, h * 0.35f)
                    lineTo(w * 0.47f, h * 0.29f)
                    lineTo(w * 0.47f, h * 0.69f)
                    lineTo(w * 0.29f, h * 0.75f)
                    close()
                }
                val rightPage = Path().apply {
                    moveTo(w * 0.53f, h * 0.29f)
                    lineTo(w * 0.71f, h * 0.35f)
                    lineTo(w * 0.71f, h * 0.75f)
                    lineTo(w * 0.53f, h * 0.69f)
                    close()
                }
                drawPath(leftPage, color = Ivory)
                drawPath(rightPage, color = Ivory)
                drawLine(
                    color = GoldAccent,
                    start = Offset(w * 0.50f, h * 0.31f),
                    end = Offset(w * 0.50f, h * 0.70f),
                    strokeWidth = w * 0.03f,
                )
            }
            // Drawn last, so both dots lie on top of the frame and pages.
            drawCircle(
                color = GoldAccent,
                radius = w * 0.086f,
                center = Offset(w * 0.76f, h * 0.22f),
            )
            drawCircle(
                color = Ivory.copy(alpha = 0.8f),
                radius = w * 0.033f,
                center = Offset(w * 0.29f, h * 0.22f),
            )
        }
        // The label and its 11 dp gap appear only in full mode.
        if (!compact) {
            Spacer(modifier = Modifier.width(11.dp))
            // The newline splits the text into two lines, and the 14 sp lineHeight overrides the
            // style's own value to set their spacing.
            Text(
                text = "SIMPLE\nWORD QUIZ",
                color = Ivory,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.2.sp,
                lineHeight = 14.sp,
            )
        }
    }
}

@Composable
fun PremiumCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Zero elevation leaves the 1 dp border as the only edge, and the 0.94 alpha container lets
    // the backdrop show through faintly.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(30.dp),
        colors = CardDefaults.cardColors(
            containerColor = Panel.copy(alpha = 0.94f),
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, CardOutline.copy(alpha = 0.82f)),
    ) {
        // The card's children stack downwards, one below the other.
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 19.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            content()
        }
    }
}

@Composable
fun SectionKicker(
    text: String,
    modifier: Modifier = Modifier,
) {
    // uppercase() in Kotlin does not depend on the device locale. The 999 dp corners give pill
    // ends, and the drawBehind outline uses half the height as its radius to match: a 30 px tall
    // label gets 15 px corners. Padding comes last, so the fill and outline span the whole label
    // and only the text moves inward.
    Text(
        text = text.uppercase(),
        modifier = modifier
            .background(
                brush = Brush.horizontalGradient(
                    listOf(Color(0xFF2B3453), Color(0xFF202844)),
                ),
                shape = RoundedCornerShape(999.dp),
            )
            .drawBehind {
                drawRoundRect(
                    color = MintAccent.copy(alpha = 0.18f),
                    cornerRadius = CornerRadius(size.height / 2f, size.height / 2f),
                    style = Stroke(width = 1.dp.toPx()),
                )
            }
            .padding(horizontal = 11.dp, vertical = 6.dp),
        color = MintAccent,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Black,
    )
}

/** A small muted pill for one line of facts about a round. */
@Composable
fun InfoChip(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Same pill shape and padding as SectionKicker, without the outline or uppercasing.
    Text(
        text = text,
        modifier = modifier
            .background(PanelSoft, RoundedCornerShape(999.dp))
            .padding(horizontal = 11.dp, vertical = 6.dp),
        color = Mist,
        style = MaterialTheme.typography.labelMedium,
    )
}
