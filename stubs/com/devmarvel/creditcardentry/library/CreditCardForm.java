// Stand-in for the card entry form view: number, expiry (MM/YY) and security code fields.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Three EditTexts: the number, the expiry as MM/YY and the security code. The card is valid when
 * the number's first digits name a brand, its length suits the brand and it passes the Luhn
 * check, the expiry is a month not yet past, and the code has the brand's length. Each time an
 * edit leaves a valid card that was not reported yet, the CardValidCallback gets it.
 */
public class CreditCardForm extends LinearLayout {

    private final EditText numero;
    private final EditText vencimiento;
    private final EditText codigo;
    private CardValidCallback cardValidCallback;
    private boolean avisar = true;
    private String ultimaReportada;

    public CreditCardForm(Context context) {
        this(context, null);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        numero = new EditText(context);
        numero.setHint("Número de tarjeta");
        numero.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(numero, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout fila = new LinearLayout(context);
        fila.setOrientation(HORIZONTAL);
        vencimiento = new EditText(context);
        vencimiento.setHint("MM/YY");
        vencimiento.setInputType(InputType.TYPE_CLASS_DATETIME);
        fila.addView(vencimiento, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        codigo = new EditText(context);
        codigo.setHint("CVV");
        codigo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        fila.addView(codigo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(fila, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextWatcher vigilante = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (avisar) {
                    avisarSiValida();
                }
            }
        };
        numero.addTextChangedListener(vigilante);
        vencimiento.addTextChangedListener(vigilante);
        codigo.addTextChangedListener(vigilante);
    }

    public void setOnCardValidCallback(CardValidCallback callback) {
        cardValidCallback = callback;
    }

    /** With avisar false the callback does not hear of this change. */
    public void setCardNumber(String cardNumber, boolean avisar) {
        poner(numero, cardNumber, avisar);
    }

    /** expDate as MM/YY. */
    public void setExpDate(String expDate, boolean avisar) {
        poner(vencimiento, expDate, avisar);
    }

    public void setSecurityCode(String securityCode, boolean avisar) {
        poner(codigo, securityCode, avisar);
    }

    public boolean isCreditCardValid() {
        String digitos = digitos();
        CardType tipo = CardType.desdeNumero(digitos);
        if (tipo == null || digitos.length() < tipo.largoMinimo || digitos.length() > tipo.largoMaximo || !pasaLuhn(digitos)) {
            return false;
        }
        Integer mes = mes();
        Integer anio = anio();
        if (mes == null || anio == null) {
            return false;
        }
        Calendar hoy = Calendar.getInstance();
        int anioCompleto = 2000 + anio;
        int anioHoy = hoy.get(Calendar.YEAR);
        if (anioCompleto < anioHoy || (anioCompleto == anioHoy && mes < hoy.get(Calendar.MONTH) + 1)) {
            return false;
        }
        String cvv = codigo.getText().toString().trim();
        return cvv.length() == tipo.largoCodigo && cvv.matches("[0-9]+");
    }

    public CreditCard getCreditCard() {
        String digitos = digitos();
        StringBuilder agrupado = new StringBuilder();
        for (int i = 0; i < digitos.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                agrupado.append(' ');
            }
            agrupado.append(digitos.charAt(i));
        }
        String cvv = codigo.getText().toString().trim();
        return new CreditCard(agrupado.toString(), mes(), anio(), cvv.isEmpty() ? null : cvv,
                CardType.desdeNumero(digitos));
    }

    private void poner(EditText campo, String texto, boolean avisar) {
        this.avisar = avisar;
        try {
            campo.setText(texto);
        } finally {
            this.avisar = true;
        }
    }

    private void avisarSiValida() {
        if (cardValidCallback == null || !isCreditCardValid()) {
            return;
        }
        String tarjeta = digitos() + "|" + vencimiento.getText().toString().trim() + "|" + codigo.getText().toString().trim();
        if (!tarjeta.equals(ultimaReportada)) {
            ultimaReportada = tarjeta;
            cardValidCallback.cardValid(getCreditCard());
        }
    }

    private String digitos() {
        return numero.getText().toString().replaceAll("[^0-9]", "");
    }

    /** The month of a MM/YY expiry, 1 to 12, or null. */
    private Integer mes() {
        String[] partes = partesVencimiento();
        if (partes == null) {
            return null;
        }
        int mes = Integer.parseInt(partes[0]);
        return mes >= 1 && mes <= 12 ? mes : null;
    }

    /** The two-digit year of a MM/YY expiry, or null. */
    private Integer anio() {
        String[] partes = partesVencimiento();
        return partes == null ? null : Integer.parseInt(partes[1]);
    }

    private String[] partesVencimiento() {
        String texto = vencimiento.getText().toString().trim();
        if (!texto.matches("[0-9]{1,2}/[0-9]{2}")) {
            return null;
        }
        return texto.split("/");
    }

    private static boolean pasaLuhn(String digitos) {
        int suma = 0;
        boolean doblar = false;
        for (int i = digitos.length() - 1; i >= 0; i--) {
            int d = digitos.charAt(i) - '0';
            if (doblar) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            suma += d;
            doblar = !doblar;
        }
        return suma % 10 == 0;
    }
}
