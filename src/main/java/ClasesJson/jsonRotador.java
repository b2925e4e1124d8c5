/*
 * Response shape for the home-screen rotator. RotadorResult unwraps to Rotador, which pairs a
 * Retorno status code with a list of RotadorInfo, each holding one image URL.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Imágenes del rotador de la pantalla principal: GET {clave}/Rotador/V2.
 */
public class jsonRotador {

    public static class RotadorResult {
        private Rotador RotadorResult;

        public Rotador getRotadorResult() {
            return RotadorResult;
        }
    }

    public static class Rotador {
        private Retorno Retorno;
        private ArrayList<RotadorInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<RotadorInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class RotadorInfo {
        // URL de la imagen.
        private String Imagen;

        /**
         * Unlike product images, this is a full URL and needs no domain prefix.
         */
        public String getImagen() {
            return Imagen;
        }
    }
}
