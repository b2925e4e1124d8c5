package ClasesJson;

/**
 * Valor de un descuento sobre el total del pedido: POST Redenciones/Expresion.
 */
public class JsonRedencionesExpresion {

    public static class RedencionesExpresion {
        public String Tipo;
        public String Codigo1;
        public String Codigo2;
        public int Total;
    }

    public static class RedencionesExpresionResult {
        private int Codigo;
        // Fracción del subtotal que se descuenta, por ejemplo 0.1.
        private double Valor;

        public int getCodigo() {
            return Codigo;
        }

        public double getValor() {
            return Valor;
        }
    }
}
