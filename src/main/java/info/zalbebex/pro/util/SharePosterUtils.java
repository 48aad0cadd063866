/*
 * Renders shareable 1080x1920 promotional posters into new ARGB bitmaps. Both poster methods
 * follow the same path. They scale the cover to fill the whole canvas and draw a translucent white
 * bar across the bottom. They then place a QR code from createQrCode at the bar's right and write
 * branding, an optional invite code and a slogan on the left. createPoster also dims the
 * background and shows the full cover as a rounded card with a one-line title. Each call builds
 * its own canvas and paints, so calls share no state.
 */
package info.zalbebex.pro.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class SharePosterUtils {

    /**
     * 简易海报（背景居中裁剪）
     */
    public static Bitmap createSimplePoster(Bitmap cover, String qrContent, String inviteCode) {
        int posterWidth = 1080;
        int posterHeight = 1920;
        Bitmap poster = Bitmap.createBitmap(posterWidth, posterHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);

        // 1. 背景图处理
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        // The cover must be non-null with non-zero width and height, because its dimensions divide
        // the poster size here.
        float scaleX = posterWidth / (float) cover.getWidth();
        float scaleY = posterHeight / (float) cover.getHeight();
        // Taking the larger factor makes the cover fill the whole poster and crops the overflow.
        // For a 1000x1000 cover, scaleX is 1.08 and scaleY is 1.92, so it is drawn at 1920x1920.
        float scale = Math.max(scaleX, scaleY);
        matrix.postScale(scale, scale);

        // Centres the overflow: in the 1920x1920 example translateX is (1080 - 1920) / 2 = -420,
        // so 420 pixels are cut off each side, and translateY is 0. The scale is applied before
        // the translation, so these offsets are in poster pixels.
        float translateX = (posterWidth - cover.getWidth() * scale) / 2f;
        float translateY = (posterHeight - cover.getHeight() * scale) / 2f;
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(cover, matrix, bgPaint);

        // 2. 白色背景
        Paint whiteRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteRect.setColor(Color.WHITE);
        // Alpha 220 of 255 leaves the bar mostly opaque, so the cover shows only faintly through
        // it.
        whiteRect.setAlpha(220);

        // The bar spans y 1536 to 1920, a height of 384, which is the figure used in the QR and
        // text positions below.
        int bottomTop = 1536;
        RectF rectF = new RectF(0, bottomTop, posterWidth, posterHeight);
        canvas.drawRect(rectF, whiteRect);

        // 3. 二维码尺寸：底栏高度的 0.65 倍
        int qrSize = (int) (384 * 0.65); // 384 * 0.65 = 249.6，取整为 249
        // A null result means encoding failed; the QR code and its caption are then both skipped,
        // and the text is still drawn.
        Bitmap qr = createQrCode(qrContent, qrSize);

        if (qr != null) {
            int qrSpace = 54;
            // With qrSize 249, the code's left edge is at 1080 - 249 - 54 = 777, which leaves a
            // 54-pixel right margin.
            float qrLeft = posterWidth - qrSize - qrSpace;
            // Centres the code vertically in the 384-pixel bar and lifts it by 20 pixels: (384 -
            // 249) / 2 + 1536 - 20 = 1583.5. This leaves room for the caption below.
            float qrTop = (384 - qr.getHeight()) / 2f + 1536 - 20;

            // 绘制二维码
            canvas.drawBitmap(qr, qrLeft, qrTop, null);

            // 绘制“扫码下载APP”文字
            Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tipPaint.setColor(Color.parseColor("#999999"));
            tipPaint.setTextSize(21.6f); // 12 * 1.8 = 21.6
            tipPaint.setTextAlign(Paint.Align.CENTER);

            // With CENTER alignment, tipX is the caption's midpoint, so the caption sits centred
            // under the code. Its baseline is 35 pixels below the code's bottom, at 1867.5.
            float tipX = qrLeft + qr.getWidth() / 2f;
            float tipY = qrTop + qr.getHeight() + 35f;
            canvas.drawText("扫码下载APP", tipX, tipY, tipPaint);
        }

        // 5. 文字
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        // Text starts 54 pixels from the left edge, the same margin the QR code keeps on the
        // right.
        int textX = (int) (30 * 1.8);
        int textY = 1536 + 384 / 2; // 1920 * 0.8 = 1536

        paint.setTextSize(60);
        paint.setFakeBoldText(true);
        // Baselines are offsets from the bar's middle line at y 1728, so the brand line sits at
        // 1703.
        canvas.drawText("我的动漫馆", textX, textY - 25, paint);

        // 6. 邀请码
        if (EmptyUtil.isNotEmpty(inviteCode)) {
            // The same Paint is reused for every line, so bold, size and colour are reset before
            // each one. The slogan sets its own colour and size again because this block may not
            // run.
            paint.setFakeBoldText(false);
            paint.setTextSize(41.53846f);
            paint.setColor(Color.parseColor("#666666"));
            canvas.drawText("专属邀请码: " + inviteCode, textX, textY + 35, paint);
            textY += 50;
        }

        textY += 40;
        paint.setColor(Color.parseColor("#FF6B81"));
        paint.setTextSize(36); // 20 * 1.8
        canvas.drawText("看动画漫画，领积分，全场免费看", textX, textY, paint);

        return poster;
    }

    /**
     * 分享海报（背景居中裁剪）
     * @param cover 封面图
     * @param inviteCode 邀请码
     * @return Bitmap
     */
    public static Bitmap createPoster(Bitmap cover, String title, String qrContent, String inviteCode) {
        int posterWidth = 1080;
        int posterHeight = 1920;
        Bitmap poster = Bitmap.createBitmap(posterWidth, posterHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);

        // 1. 背景图（铺满）
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();

        float scaleX = posterWidth / (float) cover.getWidth();
        float scaleY = posterHeight / (float) cover.getHeight();
        float scale = Math.max(scaleX, scaleY);
        matrix.postScale(scale, scale);
        float translateX = (posterWidth - cover.getWidth() * scale) / 2f;
        float translateY = (posterHeight - cover.getHeight() * scale) / 2f;
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(cover, matrix, bgPaint);

        // 2. 半透明背景
        Paint dimPaint = new Paint();
        dimPaint.setColor(Color.parseColor("#80000000"));
        // The dim layer is drawn before the card and the title, so only the background is
        // darkened.
        canvas.drawRect(0, 0, posterWidth, posterHeight, dimPaint);

        // 3. 封面卡片（白色圆角边框）
        int imageWidth = (int) (posterWidth * 0.6f);
        float ratio = (float) cover.getHeight() / (float) cover.getWidth();
        int imageHeight = (int) (imageWidth * ratio);
        int imageX = (posterWidth - imageWidth) / 2;
        int imageY = 280;

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        // A white rounded rectangle, 10 pixels larger on each side with radius 40, sits behind the
        // clipped image and shows as its border.
        canvas.drawRoundRect(new RectF(imageX - 10, imageY - 10, imageX + imageWidth + 10, imageY + imageHeight + 10), 40, 40, shadowPaint);

        // 圆角裁剪 + 居中显示
        canvas.save();
        Path clipPath = new Path();
        RectF rectF = new RectF(imageX, imageY, imageX + imageWidth, imageY + imageHeight);
        clipPath.addRoundRect(rectF, 30, 30, Path.Direction.CW);
        canvas.clipPath(clipPath);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        imagePaint.setDither(true);
        // A null source rectangle draws the whole cover stretched into rectF. Because rectF has
        // the cover's own aspect ratio, the image is distorted only by integer rounding.
        canvas.drawBitmap(cover, null, rectF, imagePaint);
        canvas.restore();

        // 4. 标题文字（居中，白色）
        TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(75);
        titlePaint.setFakeBoldText(true);

        // The title is ellipsized to fit 0.85 * 1080 = 918 pixels, so it stays on one line. Its
        // centred baseline is 160 pixels below the card, for example 280 + 648 + 160 = 1088 for a
        // square cover.
        String truncatedTitle = TextUtils.ellipsize(title, titlePaint, posterWidth * 0.85f, TextUtils.TruncateAt.END).toString();
        canvas.drawText(truncatedTitle, posterWidth / 2f, imageY + imageHeight + 160, titlePaint);

        // 5. 底部白色信息栏
        Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAlpha(220);
        int bottomHeight = 400;
        // The bar spans y 1520 to 1920.
        RectF bottomRect = new RectF(0, posterHeight - bottomHeight, posterWidth, posterHeight);
        canvas.drawRect(bottomRect, whitePaint);

        // 6. 二维码（右下）
        int qrSize = 250;
        Bitmap qr = createQrCode(qrContent, qrSize);
        if (qr != null) {
            int qrSpace = 60;
            float qrLeft = posterWidth - qrSize - qrSpace;
            // Centres the 250-pixel code in the 400-pixel bar and lifts it by 30 pixels: 1520 + 75
            // - 30 = 1565. Its left edge is at 1080 - 250 - 60 = 770, and the caption baseline is
            // 40 pixels below the code, at 1855.
            float qrTop = posterHeight - bottomHeight + (bottomHeight - qrSize) / 2f - 30;

            Paint qrPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(qr, qrLeft, qrTop, qrPaint);

            Paint qrTip = new Paint(Paint.ANTI_ALIAS_FLAG);
            qrTip.setColor(Color.parseColor("#999999"));
            qrTip.setTextSize(30);
            qrTip.setTextAlign(Paint.Align.CENTER);

            canvas.drawText("扫码看全集", qrLeft + qrSize / 2f, qrTop + qrSize + 40, qrTip);
        }

        // 7. 左下文字
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        int textX = 60;
        // With textY at 1730, the brand line is at 1650 and the invite line at 1730. With an
        // invite code the slogan moves to 1810; otherwise it takes the invite line's place at
        // 1730.
        int textY = posterHeight - bottomHeight + 210;

        textPaint.setTextSize(60);
        textPaint.setFakeBoldText(true);
        canvas.drawText("我的动漫馆", textX, textY - 80, textPaint);

        if (EmptyUtil.isNotEmpty(inviteCode)) {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSize(40);
            textPaint.setColor(Color.parseColor("#666666"));
            canvas.drawText("专属邀请码: " + inviteCode, textX, textY, textPaint);
            textY += 80;
        }

        textPaint.setColor(Color.parseColor("#FF6B81"));
        textPaint.setTextSize(36);
        canvas.drawText("看动画漫画，领积分，全场免费看", textX, textY, textPaint);

        return poster;
    }

    /**
     * Encodes text as a size x size QR bitmap by copying each module of the ZXing BitMatrix into
     * an RGB_565 pixel: black where the module is set, white where it is clear. Only the first
     * size columns and rows of the matrix are read. A WriterException is printed and turned into
     * null, and both poster methods then omit the code and its caption.
     */
    public static Bitmap createQrCode(String text, int size) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

}
