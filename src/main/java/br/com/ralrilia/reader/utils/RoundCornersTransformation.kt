package br.com.ralrilia.reader.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class RoundCornersTransformation(private val radius: Float) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // Cria uma nova instância de Paint
        val paint = Paint()
        paint.isAntiAlias = true // Suaviza as bordas
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // Cria um bitmap claro para desenhar a imagem transformada
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // Desenha o bitmap original no bitmap de saída com cantos arredondados
        canvas.drawRoundRect(0f, 0f, source.width.toFloat(), source.height.toFloat(), radius, radius, paint)

        // Picasso expects the source to be recycled whenever a different bitmap is returned.
        // createBitmap returns a new one here.
        if (source != output) {
            source.recycle() // Recicle o bitmap original para liberar memória
        }

        return output // Retorna o bitmap transformado
    }

    override fun key(): String {
        // Retorna uma chave fixa para cache
        return "round_corners"
    }
}
