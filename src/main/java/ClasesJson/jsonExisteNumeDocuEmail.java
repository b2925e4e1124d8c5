package ClasesJson;

/**
 * Verifica si el documento o el email ya están registrados: POST Clientes/Existe/NumeDocuEmail.
 */
public class jsonExisteNumeDocuEmail {

    public static class JsonExisteNumeDocuEmail {
        public ExisteNumeDocuEmail ptExisteNumeDocuEmail;
    }

    public static class ExisteNumeDocuEmail {
        public String Email;
        public String NumeDocu;
        public int TipoDocu;
    }

    public static class jsonClientesExisteNumeDocuEmai {
        private ExisteNumeDocuEmailResult ClientesExisteNumeDocuEmailResult;

        public ExisteNumeDocuEmailResult getClientesExisteNumeDocuEmailResult() {
            return ClientesExisteNumeDocuEmailResult;
        }
    }

    public static class ExisteNumeDocuEmailResult {
        // 0 cuando el documento o el email ya existen; ExisteNumeDocu/ExisteEmail en 1 dicen cuál.
        private int Codigo;
        private int ExisteNumeDocu;
        private int ExisteEmail;

        public int getCodigo() {
            return Codigo;
        }

        public int getExisteNumeDocu() {
            return ExisteNumeDocu;
        }

        public int getExisteEmail() {
            return ExisteEmail;
        }
    }
}
