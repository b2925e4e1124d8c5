package ClasesUtilidades;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import ClasesJson.jsonRedenciones;

/**
 * Una línea del carrito: un producto (con sus divisiones en SubItem) o una redención
 * (bono, convenio, cupón, descuento, regalo, producto de redención).
 */
public class ItemsCarrito {

    public int ProductoId;
    public int DiviId;
    public int DiviCant;
    public int DiviDetaId;
    public int DiviDetaCant;
    public int SaborId;
    public int PrecioId;
    public int PrecioUnitario;
    public int PrecioTotal;
    public ArrayList<SubItemsCarrito> SubItem;
    public String Nombre;
    public String NombreSabor;
    public Drawable ImagenProducto;
    public String urlImagen;

    // Las pantallas de productos no lo asignan: sus líneas son productos.
    public Utilidades.TipoItemCarrito tipoItem = Utilidades.TipoItemCarrito.producto;

    // Redención
    public jsonRedenciones.RedencionRetorno redencion;
    public String codigoTipo;
    public String codigo1;
    public String codigo2;
    // Valor en dinero, o fracción en un descuento porcentual (0.25 = 25 %).
    public double Valor;
    public double VrgpId;
    public double VrgpdId;

    /** Una opción (división) elegida de un producto flexible. */
    public static class SubItemsCarrito {
        public int ProductoId;
        public int DiviId;
        public int DiviCant;
        public int DiviDetaId;
        public int DiviDetaCant;
        public int SaborId;
        public int PrecioId;
        public int Precio;
        public String Nombre;
        public String NombreSabor;
    }
}
