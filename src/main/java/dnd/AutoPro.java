package dnd;

public class AutoPro {
}
