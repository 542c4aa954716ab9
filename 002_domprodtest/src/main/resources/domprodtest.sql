-- Schema of the domprodtest database (and of master, which has the same tables).
-- Load it with: mariadb -uroot domprodtest < 002_domprodtest/src/main/resources/domprodtest.sql

-- Laboratories, technicians, products and assemblies

-- FAT tables

CREATE TABLE FAT_Connection (
  fat_connection_id INT NOT NULL PRIMARY KEY,
  lab_id INT NOT NULL,
  domhub VARCHAR(32) NOT NULL,
  dor INT NOT NULL,
  wire INT NOT NULL,
  wire_position CHAR(1) NOT NULL
);

-- lc_mode: no_neighbor, both_neighbors, no_bottom_neighbor or no_top_neighbor
CREATE TABLE FAT_DOM_Configuration (
  fat_config_id INT NOT NULL PRIMARY KEY,
  prod_id INT NOT NULL,
  fat_connection_id INT NOT NULL,
  lc_mode VARCHAR(32) NOT NULL,
  max_hv INT NOT NULL,
  date DATETIME NOT NULL
);

-- Synchronised tables: FreeformSQL, lookups, Info, STF, DOMCal

