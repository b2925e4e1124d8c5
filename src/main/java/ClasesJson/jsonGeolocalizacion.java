package ClasesJson;

/**
 * Coordenadas enviadas al servicio de geolocalización (Constantes.geolocalizacionURL).
 */
public class jsonGeolocalizacion {

    public static class Geolocalizacion {
        public double lat;
        public double lon;
    }
}
