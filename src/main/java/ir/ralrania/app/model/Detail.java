/*
 * Plain holder for name, email, phone and address strings with no checks; each field stays null
 * until its setter runs, and the setters store null or empty values unchanged.
 */
package ir.ralrania.app.model;

public class Detail {

    String name;
    String email;
    String phone;
    String address;

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }


    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
