-- Schema of the domprodtest database (and of master, which has the same tables).
-- Load it with: mariadb -uroot domprodtest < 002_domprodtest/src/main/resources/domprodtest.sql

-- Laboratories, technicians, products and assemblies

-- FAT tables

-- Synchronised tables: FreeformSQL, lookups, Info, STF, DOMCal

